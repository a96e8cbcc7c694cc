/*
 * Subclasses e_2 without adding or overriding any member.
 */
package cn.sollator.flutter_fiveluck;

import d.c.a.k1.e_2;

public class PushService extends e_2 {
}
