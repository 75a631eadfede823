/*
 * Stand-in for libAmazonGamesJni.so, the native part of the Amazon game services client.
 * GameActivity loads it before the engine; no Java file declares a native method of it, so it
 * holds nothing but its load notice.
 */
#include <stdio.h>

__attribute__((constructor)) static void loaded(void)
{
	printf("[AmazonGamesJni] loaded\n");
	fflush(stdout);
}
