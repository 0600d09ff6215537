/*
 * An interface with no members, which the graph binds to an empty object.
 */
package com.galmevio.shifu.data.net.api.firebaseAPI

interface IFirebaseDataApi
