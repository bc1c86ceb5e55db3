/*
 * Four directions: UP and DOWN vertical, LEFT and RIGHT horizontal.
 */
package fr.quariria.np.core.utils;

public enum DirectionEnum {
    UP,
    DOWN,
    LEFT,
    RIGHT
}
