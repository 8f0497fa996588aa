/*
 * Empty Serializable base type that adds no fields or behaviour.
 */
package com.brivator.model;

import java.io.Serializable;

public class BaseModel implements Serializable {
}
