package com.renretra.messaging;

/**
 * Base of the SDK's messages
 */
abstract class AbstractMessage {

    /**
     * debug switch read while a notification is built
     */
    static int debug = 0;
}
