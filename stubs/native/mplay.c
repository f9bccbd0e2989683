/*
 * Stand-in for libmplay_v7n, the player library of the codec package (the native engine is not
 * rebuilt here). It implements the native methods of libMediaPlay that the app calls and talks
 * back through libMediaPlay.onVideoStatus with libMediaPlay's status codes.
 *
 * PlayDecode reads its input for real: a "file:" URL opens that file and plays it as a 320x240
 * video whose duration follows from its length (BYTES_PER_SECOND); an http URL connects to its
 * host and port (host names resolve through the JVM), sends a GET and reads the stream while it
 * is sent (live: no duration; an audio content type plays without video); other schemes only
 * connect and read. A stream that cannot be opened, or that breaks, reports the streaming error.
 * RenderFrame paints the bitmap with a colour that follows the position.
 */
#define _GNU_SOURCE
#include <jni.h>
#include <errno.h>
#include <fcntl.h>
#include <netdb.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <strings.h>
#include <time.h>
#include <unistd.h>
#include <arpa/inet.h>
#include <netinet/in.h>
#include <sys/socket.h>

#define STATUS_OPENING 1
#define STATUS_BUFFERING 2
#define STATUS_PAUSED 3
#define STATUS_PLAYING 4
#define STATUS_STREAMING_ERROR 6
#define STATUS_PLAY_PROGRESS 7

#define VIDEO_WIDTH 320
#define VIDEO_HEIGHT 240
#define BYTES_PER_SECOND 16000
#define PREBUFFER_BYTES 8192

static jclass g_class;
static jmethodID g_onVideoStatus;
static volatile int g_stop;
static volatile int g_pause;
static volatile int g_seekPercent = -1;
static volatile int g_playing;
static volatile long g_position;
static volatile long g_duration;
static volatile int g_socket = -1;

static long now_ms(void)
{
	struct timespec ts;
	clock_gettime(CLOCK_MONOTONIC, &ts);
	return ts.tv_sec * 1000L + ts.tv_nsec / 1000000L;
}

static void report(JNIEnv *env, int status, int width, int height, long duration, long progress)
{
	(*env)->CallStaticObjectMethod(env, g_class, g_onVideoStatus, status, NULL,
			width, height, (jint) duration, (jint) progress);
	if ((*env)->ExceptionCheck(env)) {
		(*env)->ExceptionDescribe(env);
		(*env)->ExceptionClear(env);
	}
}

JNIEXPORT void JNICALL Java_com_TorvoVio_OnlinePlayer_libMediaPlay_classInitNative(JNIEnv *env, jclass cls)
{
	g_class = (*env)->NewGlobalRef(env, cls);
	g_onVideoStatus = (*env)->GetStaticMethodID(env, cls, "onVideoStatus",
			"(ILjava/lang/String;IIII)Ljava/lang/Object;");
}

JNIEXPORT void JNICALL Java_com_TorvoVio_OnlinePlayer_libMediaPlay_onNativeResize(JNIEnv *env, jclass cls,
		jint width, jint height, jint format)
{
}

JNIEXPORT void JNICALL Java_com_TorvoVio_OnlinePlayer_libMediaPlay_PlayPause(JNIEnv *env, jclass cls, jint pause)
{
	g_pause = pause;
}

JNIEXPORT jint JNICALL Java_com_TorvoVio_OnlinePlayer_libMediaPlay_PlaySeek(JNIEnv *env, jclass cls, jint percent)
{
	if (percent < 0 || percent > 100 || g_duration <= 0)
		return -1;
	g_seekPercent = percent;
	return 0;
}

JNIEXPORT void JNICALL Java_com_TorvoVio_OnlinePlayer_libMediaPlay_PlayStop(JNIEnv *env, jclass cls)
{
	int s = g_socket;
	g_stop = 1;
	if (s >= 0)
		shutdown(s, SHUT_RDWR);
}

JNIEXPORT jint JNICALL Java_com_TorvoVio_OnlinePlayer_libMediaPlay_RenderFrame(JNIEnv *env, jobject thiz, jobject bitmap)
{
	usleep(40000);
	if (!g_playing || g_pause || bitmap == NULL)
		return 0;
	long p = g_position / 40;
	jint colour = (jint) (0xFF000000u | ((p * 5 & 0xFF) << 16) | ((p * 3 & 0xFF) << 8) | (255 - (p & 0xFF)));
	jclass bitmapClass = (*env)->GetObjectClass(env, bitmap);
	jmethodID erase = (*env)->GetMethodID(env, bitmapClass, "eraseColor", "(I)V");
	(*env)->CallVoidMethod(env, bitmap, erase, colour);
	(*env)->DeleteLocalRef(env, bitmapClass);
	if ((*env)->ExceptionCheck(env)) {
		(*env)->ExceptionClear(env);
		return 0;
	}
	return 1;
}

/* Moves the position on with the time played, handles pause and seek; returns 0 once stopped. */
static int tick(JNIEnv *env, int width, int height, long *last, long *lastReport)
{
	if (g_stop)
		return 0;
	long t = now_ms();
	if (g_pause) {
		if (g_playing) {
			g_playing = 0;
			report(env, STATUS_PAUSED, 0, 0, 0, 0);
		}
		*last = t;
		usleep(10000);
		return 1;
	}
	if (!g_playing) {
		g_playing = 1;
		report(env, STATUS_PLAYING, width, height, g_duration, 0);
	}
	if (g_seekPercent >= 0) {
		g_position = g_seekPercent * g_duration / 100;
		g_seekPercent = -1;
	}
	g_position += t - *last;
	*last = t;
	if (t - *lastReport >= 250) {
		*lastReport = t;
		report(env, STATUS_PLAY_PROGRESS, 0, 0, 0, g_position);
	}
	return 1;
}

static int play_file(JNIEnv *env, const char *path)
{
	int fd = open(path, O_RDONLY);
	if (fd < 0) {
		report(env, STATUS_STREAMING_ERROR, 0, 0, 0, 0);
		return -1;
	}
	off_t size = lseek(fd, 0, SEEK_END);
	g_duration = (long) size * 1000 / BYTES_PER_SECOND;
	char buf[BYTES_PER_SECOND / 25];
	long last = now_ms(), lastReport = last;
	while (tick(env, VIDEO_WIDTH, VIDEO_HEIGHT, &last, &lastReport)) {
		if (g_position >= g_duration)
			break;
		if (g_playing && pread(fd, buf, sizeof(buf), (off_t) g_position * BYTES_PER_SECOND / 1000) <= 0)
			break;
		usleep(40000);
	}
	close(fd);
	return 0;
}

/* Resolves through java.net.InetAddress, so the JVM's host settings apply. */
static int resolve(JNIEnv *env, const char *host, char *address, size_t size)
{
	jclass inet = (*env)->FindClass(env, "java/net/InetAddress");
	jmethodID byName = (*env)->GetStaticMethodID(env, inet, "getByName", "(Ljava/lang/String;)Ljava/net/InetAddress;");
	jmethodID hostAddress = (*env)->GetMethodID(env, inet, "getHostAddress", "()Ljava/lang/String;");
	jobject addr = (*env)->CallStaticObjectMethod(env, inet, byName, (*env)->NewStringUTF(env, host));
	if ((*env)->ExceptionCheck(env) || addr == NULL) {
		(*env)->ExceptionClear(env);
		return -1;
	}
	jstring text = (jstring) (*env)->CallObjectMethod(env, addr, hostAddress);
	const char *chars = (*env)->GetStringUTFChars(env, text, NULL);
	snprintf(address, size, "%s", chars);
	(*env)->ReleaseStringUTFChars(env, text, chars);
	return 0;
}

static int connect_to(JNIEnv *env, const char *host, const char *port)
{
	char address[64];
	struct addrinfo hints, *res = NULL;
	if (resolve(env, host, address, sizeof(address)) != 0)
		return -1;
	memset(&hints, 0, sizeof(hints));
	hints.ai_socktype = SOCK_STREAM;
	hints.ai_flags = AI_NUMERICHOST;
	if (getaddrinfo(address, port, &hints, &res) != 0)
		return -1;
	int s = socket(res->ai_family, SOCK_STREAM, 0);
	if (s >= 0 && connect(s, res->ai_addr, res->ai_addrlen) != 0) {
		close(s);
		s = -1;
	}
	freeaddrinfo(res);
	if (s >= 0) {
		struct timeval tv = { 1, 0 };
		setsockopt(s, SOL_SOCKET, SO_RCVTIMEO, &tv, sizeof(tv));
	}
	return s;
}

/* Reads the reply head of an http stream; returns 1 for audio, 0 for video, -1 when refused. */
static int read_http_head(int s)
{
	char head[4096];
	size_t len = 0;
	while (len < sizeof(head) - 1) {
		ssize_t n = recv(s, head + len, 1, 0);
		if (n <= 0)
			return -1;
		len++;
		head[len] = 0;
		if (len >= 4 && strcmp(head + len - 4, "\r\n\r\n") == 0)
			break;
	}
	if (strncmp(head, "HTTP/", 5) != 0 || strstr(head, " 200") == NULL)
		return -1;
	char *type = strcasestr(head, "\r\nContent-Type:");
	return type != NULL && strncasecmp(type + 15 + strspn(type + 15, " "), "audio/", 6) == 0;
}

static int play_stream(JNIEnv *env, const char *url, int http)
{
	char host[256], port[8], path[1024];
	const char *p = strstr(url, "://") + 3;
	size_t hostLen = strcspn(p, ":/");
	snprintf(host, sizeof(host), "%.*s", (int) hostLen, p);
	p += hostLen;
	snprintf(port, sizeof(port), "%s", http ? "80" : "554");
	if (*p == ':') {
		size_t portLen = strcspn(p + 1, "/");
		snprintf(port, sizeof(port), "%.*s", (int) portLen, p + 1);
		p += portLen + 1;
	}
	snprintf(path, sizeof(path), "%s", *p ? p : "/");

	int s = connect_to(env, host, port);
	int audio = 0;
	if (s >= 0 && http) {
		char request[1400];
		int n = snprintf(request, sizeof(request), "GET %s HTTP/1.1\r\nHost: %s\r\nConnection: close\r\n\r\n", path, host);
		if (send(s, request, n, 0) != n || (audio = read_http_head(s)) < 0) {
			close(s);
			s = -1;
		}
	}
	if (s < 0 || g_stop) {
		if (s >= 0)
			close(s);
		if (!g_stop)
			report(env, STATUS_STREAMING_ERROR, 0, 0, 0, 0);
		return -1;
	}
	g_socket = s;
	char buf[2048];
	long buffered = 0, last = now_ms(), lastReport = last;
	int broken = 0;
	while (!g_stop) {
		ssize_t n = recv(s, buf, sizeof(buf), 0);
		if (n == 0 || (n < 0 && errno != EAGAIN && errno != EWOULDBLOCK)) {
			broken = 1;
			break;
		}
		if (buffered < PREBUFFER_BYTES) {
			if (n > 0)
				buffered += n;
			report(env, STATUS_BUFFERING, 0, 0, 0, buffered >= PREBUFFER_BYTES ? 100 : buffered * 100 / PREBUFFER_BYTES);
			last = now_ms();
			continue;
		}
		tick(env, audio ? 0 : VIDEO_WIDTH, audio ? 0 : VIDEO_HEIGHT, &last, &lastReport);
	}
	g_socket = -1;
	close(s);
	if (broken && !g_stop) {
		report(env, STATUS_STREAMING_ERROR, 0, 0, 0, 0);
		return -1;
	}
	return 0;
}

JNIEXPORT jint JNICALL Java_com_TorvoVio_OnlinePlayer_libMediaPlay_PlayDecode(JNIEnv *env, jobject thiz,
		jstring jurl, jstring jmode)
{
	const char *url = (*env)->GetStringUTFChars(env, jurl, NULL);
	int ret;
	g_stop = 0;
	g_pause = 0;
	g_seekPercent = -1;
	g_playing = 0;
	g_position = 0;
	g_duration = 0;
	report(env, STATUS_OPENING, 0, 0, 0, 0);
	if (strncmp(url, "file:", 5) == 0)
		ret = play_file(env, url + 5);
	else if (strstr(url, "://") != NULL)
		ret = play_stream(env, url, strncmp(url, "http://", 7) == 0);
	else {
		report(env, STATUS_STREAMING_ERROR, 0, 0, 0, 0);
		ret = -1;
	}
	g_playing = 0;
	(*env)->ReleaseStringUTFChars(env, jurl, url);
	return ret;
}
