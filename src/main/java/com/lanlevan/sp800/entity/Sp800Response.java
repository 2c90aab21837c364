package com.lanlevan.sp800.entity;

import com.lanlevan.novatek.entity.NovatekResponse;

import org.simpleframework.xml.Root;

/**
 * A command's status reply, in the Novatek cameras' shape.
 */
@Root(name = "Function", strict = false)
public class Sp800Response extends NovatekResponse {
}
