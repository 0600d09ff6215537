/*
 * A class with no members, which the graph creates for PosterDataRepository.
 */
package com.galmevio.shifu.data.utils

class TelegramLogger
