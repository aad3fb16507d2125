package com.fensanix.graph.defaultmodel;

/**
 * Utilities for model persistence.
 * 
 */
final class ModelPersistenceUtilities {
}
