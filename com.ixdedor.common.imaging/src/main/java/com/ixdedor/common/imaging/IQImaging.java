package com.ixdedor.common.imaging;

/**
 * Empty placeholder class of the imaging library.
 */
public abstract class IQImaging
{
}
