// Plain stand-in for one of the push SDK's message classes (a push server's client is not rebuilt).
package d.c.a.q;

public class g_2 {
}
