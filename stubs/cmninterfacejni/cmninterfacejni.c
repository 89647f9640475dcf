/*
 * Stand-in for the printer communication library behind cmn.comm.intf.CmnInterfaceJni
 * (libcmninterfacejni.so), for tests and tries here. It does real I/O:
 *   USB      - no USB printer exists here: env CMNIF_USB lists "pid=host:port" entries (hex pid,
 *              comma separated); initUsb opens TCP to the entry of its pid.
 *   Serial   - opens the named device (e.g. a socat pty link) and sets it with termios.
 *   Ethernet - TCP to ip:tcp for data; realTimeCommand is one UDP datagram to ip:udp.
 *   Scan     - one query datagram to env CMNIF_SCAN (default 127.0.0.1), never a broadcast.
 * Only the natives the Java code calls are here. One open port at a time.
 */
#include <jni.h>
#include <errno.h>
#include <fcntl.h>
#include <netdb.h>
#include <poll.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <termios.h>
#include <time.h>
#include <unistd.h>
#include <arpa/inet.h>
#include <netinet/in.h>
#include <netinet/tcp.h>
#include <sys/socket.h>

#define RET_NO_ERROR      0
#define RET_NO_HW        -2
#define RET_NO_INIT_INTF -3
#define RET_PROC_PROBLEM -9

enum { NONE, USB, SERIAL, ETHERNET };

static int g_fd = -1;
static int g_type = NONE;
static struct sockaddr_in g_udp;
static char g_logName[1024];
static int g_logLevel;
static int g_logCount;            /* stored only: the log is one plain file */

static long long nowMs(void)
{
    struct timespec ts;
    clock_gettime(CLOCK_MONOTONIC, &ts);
    return (long long)ts.tv_sec * 1000 + ts.tv_nsec / 1000000;
}

static void logHex(const char *what, const jbyte *b, long n)
{
    if (g_logLevel == 0 || g_logName[0] == 0 || n <= 0) {
        return;
    }
    FILE *f = fopen(g_logName, "a");
    if (f == NULL) {
        return;
    }
    time_t t = time(NULL);
    char ts[32];
    strftime(ts, sizeof ts, "%Y-%m-%d %H:%M:%S", localtime(&t));
    fprintf(f, "%s %s %ld:", ts, what, n);
    for (long i = 0; i < n; i++) {
        fprintf(f, " %02X", (unsigned char)b[i]);
    }
    fputc('\n', f);
    fclose(f);
}

static int resolve(const char *host, int port, struct sockaddr_in *sa)
{
    struct addrinfo hints, *res;
    memset(&hints, 0, sizeof hints);
    hints.ai_family = AF_INET;
    if (getaddrinfo(host, NULL, &hints, &res) != 0) {
        return -1;
    }
    memcpy(sa, res->ai_addr, sizeof *sa);
    sa->sin_port = htons(port);
    freeaddrinfo(res);
    return 0;
}

/* TCP connect with a timeout; returns the (blocking) socket or -1. */
static int tcpConnect(const char *host, int port, int timeoutMs)
{
    struct sockaddr_in sa;
    if (resolve(host, port, &sa) < 0) {
        return -1;
    }
    int fd = socket(AF_INET, SOCK_STREAM, 0);
    if (fd < 0) {
        return -1;
    }
    fcntl(fd, F_SETFL, O_NONBLOCK);
    int rc = connect(fd, (struct sockaddr *)&sa, sizeof sa);
    if (rc < 0 && errno == EINPROGRESS) {
        struct pollfd p = { fd, POLLOUT, 0 };
        int err = 0;
        socklen_t len = sizeof err;
        if (poll(&p, 1, timeoutMs) == 1 && getsockopt(fd, SOL_SOCKET, SO_ERROR, &err, &len) == 0 && err == 0) {
            rc = 0;
        }
    }
    if (rc < 0) {
        close(fd);
        return -1;
    }
    fcntl(fd, F_SETFL, 0);
    int one = 1;
    setsockopt(fd, IPPROTO_TCP, TCP_NODELAY, &one, sizeof one);
    return fd;
}

/* 1 when fd has input within ms, 0 on timeout, -1 on error. */
static int waitIn(int fd, int ms)
{
    struct pollfd p = { fd, POLLIN, 0 };
    int rc = poll(&p, 1, ms < 0 ? 0 : ms);
    return rc < 0 ? -1 : rc;
}

static long writeAll(const jbyte *b, long n, int timeoutMs)
{
    long sent = 0;
    long long end = nowMs() + timeoutMs;
    while (sent < n) {
        struct pollfd p = { g_fd, POLLOUT, 0 };
        int left = (int)(end - nowMs());
        if (poll(&p, 1, left < 0 ? 0 : left) != 1) {
            break;
        }
        long w = g_type == SERIAL ? write(g_fd, b + sent, n - sent)
                                  : send(g_fd, b + sent, n - sent, MSG_NOSIGNAL);
        if (w < 0) {
            return sent > 0 ? sent : -1;
        }
        sent += w;
    }
    return sent;
}

static void closeIt(void)
{
    if (g_fd >= 0) {
        close(g_fd);
    }
    g_fd = -1;
    g_type = NONE;
}

/* Parses CMNIF_USB ("pid=host:port,...", hex pid) into at most max entries; returns the count. */
static int usbList(int *pids, char (*hosts)[64], int *ports, int max)
{
    const char *env = getenv("CMNIF_USB");
    char list[1024], *save = NULL, *item;
    int n = 0;
    snprintf(list, sizeof list, "%s", env != NULL ? env : "");
    for (item = strtok_r(list, ",", &save); item != NULL && n < max; item = strtok_r(NULL, ",", &save)) {
        char *eq = strchr(item, '='), *colon = strrchr(item, ':');
        if (eq != NULL && colon != NULL && colon > eq) {
            *eq = *colon = 0;
            pids[n] = (int)strtol(item, NULL, 16);
            snprintf(hosts[n], 64, "%s", eq + 1);
            ports[n++] = atoi(colon + 1);
        }
    }
    return n;
}

JNIEXPORT void JNICALL Java_cmn_comm_intf_CmnInterfaceJni_initLogLevel(JNIEnv *env, jobject o, jint level)
{
    g_logLevel = level;
}

JNIEXPORT void JNICALL Java_cmn_comm_intf_CmnInterfaceJni_initLogFilename(JNIEnv *env, jobject o, jstring name)
{
    g_logName[0] = 0;
    if (name != NULL) {
        const char *s = (*env)->GetStringUTFChars(env, name, NULL);
        snprintf(g_logName, sizeof g_logName, "%s", s);
        (*env)->ReleaseStringUTFChars(env, name, s);
    }
}

JNIEXPORT void JNICALL Java_cmn_comm_intf_CmnInterfaceJni_initLogFileCount(JNIEnv *env, jobject o, jint count)
{
    g_logCount = count;
}

JNIEXPORT jlong JNICALL Java_cmn_comm_intf_CmnInterfaceJni_initUsb(JNIEnv *env, jobject o, jint vid, jint pid, jstring serial)
{
    closeIt();
    int pids[32], ports[32];
    char hosts[32][64];
    int n = usbList(pids, hosts, ports, 32);
    for (int i = 0; i < n; i++) {
        if (pids[i] == pid) {
            g_fd = tcpConnect(hosts[i], ports[i], 2000);
            if (g_fd < 0) {
                return RET_NO_HW;
            }
            g_type = USB;
            return RET_NO_ERROR;
        }
    }
    return RET_NO_HW;
}

static speed_t speedOf(int bps)
{
    static const struct { int bps; speed_t s; } t[] = {
        { 1200, B1200 }, { 2400, B2400 }, { 4800, B4800 }, { 9600, B9600 }, { 19200, B19200 },
        { 38400, B38400 }, { 57600, B57600 }, { 115200, B115200 }, { 230400, B230400 }
    };
    for (size_t i = 0; i < sizeof t / sizeof t[0]; i++) {
        if (t[i].bps == bps) {
            return t[i].s;
        }
    }
    return B9600;
}

JNIEXPORT jlong JNICALL Java_cmn_comm_intf_CmnInterfaceJni_initSerial(JNIEnv *env, jobject o, jstring portName,
        jint bps, jint bits, jint parity, jint stop, jint flow)
{
    closeIt();
    const char *name = (*env)->GetStringUTFChars(env, portName, NULL);
    int fd = open(name, O_RDWR | O_NOCTTY);
    (*env)->ReleaseStringUTFChars(env, portName, name);
    if (fd < 0) {
        return RET_NO_HW;
    }
    struct termios tio;
    if (tcgetattr(fd, &tio) < 0) {
        close(fd);
        return RET_NO_HW;
    }
    cfmakeraw(&tio);
    cfsetispeed(&tio, speedOf(bps));
    cfsetospeed(&tio, speedOf(bps));
    tio.c_cflag &= ~(CSIZE | PARENB | PARODD | CSTOPB | CRTSCTS);
    tio.c_cflag |= CLOCAL | CREAD | (bits == 7 ? CS7 : CS8);
    tio.c_iflag &= ~(IXON | IXOFF | IXANY);
    if (parity == 1) {              /* COM_PARITY_ODD */
        tio.c_cflag |= PARENB | PARODD;
    } else if (parity == 2) {       /* COM_PARITY_EVEN */
        tio.c_cflag |= PARENB;
    }
    if (stop != 0) {                /* COM_ONE5STOPBITS / COM_TWOSTOPBITS */
        tio.c_cflag |= CSTOPB;
    }
    if (flow == 1) {                /* COM_FLOW_RDBY */
        tio.c_cflag |= CRTSCTS;
    } else if (flow == 2) {         /* COM_FLOW_XON_XOFF */
        tio.c_iflag |= IXON | IXOFF;
    }
    tio.c_cc[VMIN] = 0;
    tio.c_cc[VTIME] = 0;
    if (tcsetattr(fd, TCSANOW, &tio) < 0) {
        close(fd);
        return RET_NO_HW;
    }
    tcflush(fd, TCIOFLUSH);
    g_fd = fd;
    g_type = SERIAL;
    return RET_NO_ERROR;
}

JNIEXPORT jlong JNICALL Java_cmn_comm_intf_CmnInterfaceJni_initEthernet(JNIEnv *env, jobject o, jstring ipAddr,
        jint tcpPort, jint udpPort)
{
    closeIt();
    const char *ip = (*env)->GetStringUTFChars(env, ipAddr, NULL);
    int ok = resolve(ip, udpPort, &g_udp) == 0;
    int fd = ok ? tcpConnect(ip, tcpPort, 3000) : -1;
    (*env)->ReleaseStringUTFChars(env, ipAddr, ip);
    if (fd < 0) {
        return RET_NO_HW;
    }
    g_fd = fd;
    g_type = ETHERNET;
    return RET_NO_ERROR;
}

JNIEXPORT jlong JNICALL Java_cmn_comm_intf_CmnInterfaceJni_closePort(JNIEnv *env, jobject o)
{
    closeIt();
    return RET_NO_ERROR;
}

JNIEXPORT jlong JNICALL Java_cmn_comm_intf_CmnInterfaceJni_lockPort(JNIEnv *env, jobject o, jint timeOut)
{
    return g_fd >= 0 ? RET_NO_ERROR : RET_NO_INIT_INTF;
}

JNIEXPORT jlong JNICALL Java_cmn_comm_intf_CmnInterfaceJni_unlockPort(JNIEnv *env, jobject o)
{
    return RET_NO_ERROR;
}

/* sendData(buffer, length, timeout ms): the bytes sent. */
JNIEXPORT jlong JNICALL Java_cmn_comm_intf_CmnInterfaceJni_sendData(JNIEnv *env, jobject o, jbyteArray data,
        jint length, jint timeOut)
{
    if (g_fd < 0) {
        return RET_NO_INIT_INTF;
    }
    jint n = (*env)->GetArrayLength(env, data);
    if (length < n) {
        n = length;
    }
    jbyte *b = (*env)->GetByteArrayElements(env, data, NULL);
    long sent = writeAll(b, n, timeOut);
    logHex("SEND", b, sent);
    (*env)->ReleaseByteArrayElements(env, data, b, JNI_ABORT);
    return sent;
}

/* readData(buffer, max, timeout ms): one chunk; 0 = nothing within the timeout, <0 = error. */
JNIEXPORT jlong JNICALL Java_cmn_comm_intf_CmnInterfaceJni_readData(JNIEnv *env, jobject o, jbyteArray data,
        jint length, jint timeOut)
{
    if (g_fd < 0) {
        return RET_NO_INIT_INTF;
    }
    jint n = (*env)->GetArrayLength(env, data);
    if (length < n) {
        n = length;
    }
    int w = waitIn(g_fd, timeOut);
    if (w <= 0 || n <= 0) {
        return w < 0 ? RET_PROC_PROBLEM : 0;
    }
    jbyte buf[65536];
    long r = read(g_fd, buf, n < (jint)sizeof buf ? n : (jint)sizeof buf);
    if (r <= 0) {                   /* closed by the other side, or an error */
        return RET_PROC_PROBLEM;
    }
    (*env)->SetByteArrayRegion(env, data, 0, (jsize)r, buf);
    logHex("READ", buf, r);
    return r;
}

/* Sends cmd and returns the length of the reply copied to rsp (at most rsize), 0 = no reply. */
JNIEXPORT jlong JNICALL Java_cmn_comm_intf_CmnInterfaceJni_realTimeCommand(JNIEnv *env, jobject o, jbyteArray cmd,
        jint len, jbyteArray rsp, jint rsize, jint timeOut)
{
    if (g_fd < 0) {
        return RET_NO_INIT_INTF;
    }
    jbyte out[65536], in[65536];
    jint n = (*env)->GetArrayLength(env, cmd);
    n = len < n ? len : n;
    n = n < (jint)sizeof out ? n : (jint)sizeof out;
    (*env)->GetByteArrayRegion(env, cmd, 0, n, out);
    jint max = (*env)->GetArrayLength(env, rsp);
    max = rsize < max ? rsize : max;
    max = max < (jint)sizeof in ? max : (jint)sizeof in;
    long got = 0;
    logHex("SEND", out, n);
    if (g_type == ETHERNET) {
        int s = socket(AF_INET, SOCK_DGRAM, 0);
        if (s < 0 || connect(s, (struct sockaddr *)&g_udp, sizeof g_udp) < 0 || send(s, out, n, 0) != n) {
            if (s >= 0) {
                close(s);
            }
            return RET_PROC_PROBLEM;
        }
        if (waitIn(s, timeOut) == 1) {
            got = recv(s, in, sizeof in, 0);
            got = got < 0 ? 0 : got < max ? got : max;
        }
        close(s);
    } else {
        if (writeAll(out, n, timeOut) != n) {
            return RET_PROC_PROBLEM;
        }
        int wait = timeOut;
        while (got < max && waitIn(g_fd, wait) == 1) {
            long r = read(g_fd, in + got, max - got);
            if (r <= 0) {
                break;
            }
            got += r;
            wait = 100;             /* the rest of the reply follows within a short gap */
        }
    }
    if (got > 0) {
        (*env)->SetByteArrayRegion(env, rsp, 0, (jsize)got, in);
        logHex("READ", in, got);
    }
    return got;
}

/* getUsbDeviceList(vid, pids): the CMNIF_USB pids whose address accepts a connection now. */
JNIEXPORT jlong JNICALL Java_cmn_comm_intf_CmnInterfaceJni_getUsbDeviceList(JNIEnv *env, jobject o, jint vid,
        jintArray pidList)
{
    int pids[32], ports[32];
    char hosts[32][64];
    int n = usbList(pids, hosts, ports, 32);
    jint size = (*env)->GetArrayLength(env, pidList);
    jint found[33];
    int count = 0;
    for (int i = 0; i < n && count < size; i++) {
        int fd = tcpConnect(hosts[i], ports[i], 300);
        if (fd >= 0) {
            close(fd);
            found[count++] = pids[i];
        }
    }
    found[count] = 0;               /* 0 ends the list */
    (*env)->SetIntArrayRegion(env, pidList, 0, count < size ? count + 1 : count, found);
    return count;
}

/* Sends the model-number query to CMNIF_SCAN:udpPort and collects the answers until the timeout. */
JNIEXPORT jlong JNICALL Java_cmn_comm_intf_CmnInterfaceJni_scanNetworkPrinter(JNIEnv *env, jobject o, jint udpPort,
        jint timeOut, jboolean useCustomBroadcast, jobjectArray ips, jobjectArray descs)
{
    static const char query[] = { 0, 0, 0, 0, 0x10, 0x19, 0x27 };
    const char *target = getenv("CMNIF_SCAN");
    struct sockaddr_in sa;
    int s = -1;
    if (resolve(target != NULL && *target ? target : "127.0.0.1", udpPort, &sa) < 0
            || (s = socket(AF_INET, SOCK_DGRAM, 0)) < 0
            || sendto(s, query, sizeof query, 0, (struct sockaddr *)&sa, sizeof sa) < 0) {
        if (s >= 0) {
            close(s);
        }
        return 0;
    }
    jint maxIps = (*env)->GetArrayLength(env, ips);
    jint maxDescs = (*env)->GetArrayLength(env, descs);
    jint count = 0;
    long long end = nowMs() + timeOut;
    while (count < maxIps && count < maxDescs && waitIn(s, (int)(end - nowMs())) == 1) {
        unsigned char buf[2048];
        char ip[INET_ADDRSTRLEN], desc[2048];
        struct sockaddr_in from;
        socklen_t fromLen = sizeof from;
        long r = recvfrom(s, buf, sizeof buf, 0, (struct sockaddr *)&from, &fromLen);
        if (r < 0) {
            break;
        }
        int d = 0;
        for (long i = 4; i < r; i++) {
            if (buf[i] >= 0x20 && buf[i] < 0x7F && (d > 0 || buf[i] != ' ')) {
                desc[d++] = buf[i];
            }
        }
        while (d > 0 && desc[d - 1] == ' ') {
            d--;
        }
        desc[d] = 0;
        inet_ntop(AF_INET, &from.sin_addr, ip, sizeof ip);
        (*env)->SetObjectArrayElement(env, ips, count, (*env)->NewStringUTF(env, ip));
        (*env)->SetObjectArrayElement(env, descs, count, (*env)->NewStringUTF(env, desc));
        count++;
    }
    close(s);
    return count;
}
