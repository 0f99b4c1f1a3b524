package com.drabeno.contract;

/**
 * Common type of everything a manager hands back (entities, list elements).
 */
public interface DrabenoEntity_I {
}
