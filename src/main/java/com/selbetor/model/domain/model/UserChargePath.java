/*
 * Empty class with no fields, constructors or methods declared.
 */
package com.selbetor.model.domain.model;

public class UserChargePath {
}
