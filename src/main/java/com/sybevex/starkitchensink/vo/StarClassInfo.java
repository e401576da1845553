/*
 * Declares an empty class with no fields or methods.
 */
package com.sybevex.starkitchensink.vo;

public class StarClassInfo {

}
