/*
 * Adds nothing to BaseResp; a revoke reply is read only through its inherited fields.
 */
package com.mibetia.qds.protocol.bean;

public class RevokeOauth2TokenResp extends BaseResp {
}
