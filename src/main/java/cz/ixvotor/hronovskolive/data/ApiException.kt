/*
 * Exception carrying a code string, which also serves as its message.
 */
package cz.ixvotor.hronovskolive.data

class ApiException(val code: String) : Exception(code)
