/*
 * Empty class that declares no fields or methods and holds no code.
 */
package com.zenbenor.ofsugarcane;

public class DataBindingTriggerClass
{
}
