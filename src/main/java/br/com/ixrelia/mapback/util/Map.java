/*
 * Empty generic class with two type parameters and no members.
 */
package br.com.ixrelia.mapback.util;

public class Map<T1, T2> {

}
