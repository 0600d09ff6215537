/*
 * A class with no fields, returned by the courier lookup.
 */
package com.galmevio.shifu.data.entities

class CourierInfo
