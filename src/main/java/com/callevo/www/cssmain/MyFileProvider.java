/*
 * Extends FileProvider unchanged, so the app can declare its own provider class.
 */
package com.callevo.www.cssmain;

import androidx.core.content.FileProvider;

public class MyFileProvider extends FileProvider {
}
