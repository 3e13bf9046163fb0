/*
 * Adds nothing to FileProvider; all behavior is inherited unchanged.
 */
package com.lanlator.restaurant.util;

import androidx.core.content.FileProvider;

public class MatisseFileProvider extends FileProvider {
}
