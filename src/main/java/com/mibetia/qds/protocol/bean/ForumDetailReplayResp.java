/*
 * Adds no fields, so this reply carries only what BaseResp defines.
 */
package com.mibetia.qds.protocol.bean;

public class ForumDetailReplayResp extends BaseResp {
}
