/*
 * Declares an empty generic class with type parameter T and no members.
 */
package com.drabeno.service.managers;

class UserManager$ProgressCallbackFactory<T> {
}
