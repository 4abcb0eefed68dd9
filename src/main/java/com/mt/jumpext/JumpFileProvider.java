/*
 * Inherits all FileProvider behavior unchanged and adds no members.
 */
package com.mt.jumpext;

import androidx.core.content.FileProvider;

public class JumpFileProvider extends FileProvider {

}
