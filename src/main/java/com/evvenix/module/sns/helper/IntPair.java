/*
 * Mutable holder for two int values, both starting at zero.
 */
package com.evvenix.module.sns.helper;

/**
 * 包含两个Int值的一个类
 * 
 */
public class IntPair {
    public int first = 0;
    public int second = 0;

}
