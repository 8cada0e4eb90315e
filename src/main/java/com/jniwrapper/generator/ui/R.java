package com.jniwrapper.generator.ui;

/**
 * Anchor for the resources in the res folder of this package.
 */
class R
{
}
