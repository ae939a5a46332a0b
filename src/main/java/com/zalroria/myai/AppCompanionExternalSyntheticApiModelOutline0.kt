/*
 * Declares an empty class with no members, state or behaviour.
 */
package com.zalroria.myai

class `App$Companion$$ExternalSyntheticApiModelOutline0`
