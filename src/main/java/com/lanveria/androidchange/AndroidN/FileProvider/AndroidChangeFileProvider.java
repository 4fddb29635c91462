/*
 * Subclasses the support-library FileProvider without adding any behaviour of its own.
 */
package com.lanveria.androidchange.AndroidN.FileProvider;

import android.support.v4.content.FileProvider;

public class AndroidChangeFileProvider extends FileProvider {
}
