/*
 * Declares an empty type with no fields or methods.
 */
package com.pelnolio.beans;

public class AirSpace {
}
