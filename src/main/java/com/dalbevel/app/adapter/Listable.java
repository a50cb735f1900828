package com.dalbevel.app.adapter;

/**
 * Defines a common interface for all custom list items
 *
 */
public interface Listable {
}
