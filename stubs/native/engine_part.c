/*
 * Stand-in for the codec package's engine parts (libffmpeg_v7n, libmp3lame, libtheora): empty
 * libraries that libMediaPlay loads before the player library. The engine is not rebuilt here.
 */
