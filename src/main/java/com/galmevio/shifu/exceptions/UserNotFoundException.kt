/*
 * An exception with a fixed message, signalling that no user was found.
 */
package com.galmevio.shifu.exceptions

class UserNotFoundException : Exception("User not found")
