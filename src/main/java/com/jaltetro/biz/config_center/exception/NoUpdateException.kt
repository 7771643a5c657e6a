/*
 * Defines an exception type that carries only a message and adds no fields or behaviour.
 */
package com.jaltetro.biz.config_center.exception

class NoUpdateException(msg: String) : Exception(msg)
