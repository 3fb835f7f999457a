/*
 * Empty class with no fields or methods.
 */
package com.evvenix.module.sns.tim.session;

public class Placeholder {
}
