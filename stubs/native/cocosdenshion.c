/* Stand-in for the cocos2d-x sound engine's native library: empty, as the game makes no sound
 * call from Java. It exists so that McsdDroid's System.loadLibrary("cocosdenshion") finds it. */
