package com.ixdedor.common.core.data.constants.impl;

/**
 * A lab attribute of an ordered image.
 */
public class ImageLevelLabAttribute extends AbstractLabAttribute {
}
