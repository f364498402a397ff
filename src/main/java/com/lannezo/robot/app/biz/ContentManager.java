/*
 * Eager singleton with no members beyond its accessor.
 */
package com.lannezo.robot.app.biz;

/**
 * Entry point for content services, reached through ServiceLocator.getContentManager(). No
 * caller asks it for anything yet.
 */
public class ContentManager {
    private static final ContentManager INSTANCE = new ContentManager();

    public static ContentManager getInstance() {
        return INSTANCE;
    }
}
