/*
 * Declares an empty model class that holds no fields or methods.
 */
package model;

public class MainModel {
}
