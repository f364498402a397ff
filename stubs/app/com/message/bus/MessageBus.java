package com.message.bus;

import com.squareup.otto.Bus;

/**
 * Stand-in for the company's event bus library: Otto's Bus under this name. It keeps Otto's
 * main-thread enforcement; PreferenceManager.postEvent posts on the main thread.
 */
public class MessageBus extends Bus {
}
