package com.lannezo.robot.app.appbean.base;

import java.io.Serializable;

/**
 * Base of the result beans that are kept as JSON.
 */
public class Result implements Serializable {
}
