/*
 * Empty abstract type with no fields or methods, so it cannot be instantiated directly.
 */
package com.ixvidex.driver.services;

public abstract class ServiceBaseOne {
}
