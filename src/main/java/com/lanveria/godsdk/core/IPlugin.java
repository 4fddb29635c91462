/*
 * A common debug switch and type tag; Debug reads the first two.
 */
package com.lanveria.godsdk.core;

public interface IPlugin {
	boolean getDebugMode();

	String getDebugTag();

	void setDebugMode(boolean isDebugMode);

	PluginType getPluginType();
}
