/*
 * Declares an empty public class with no fields or methods.
 */
package com.quadanor.sdk;

public class GMGameUserData {

}
