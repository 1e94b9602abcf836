package com.core;

/**
 * Type of the soft-key bar; StatusBar implements it.
 */
public interface Request {
}
