/*
 * Marks client validation rules as string rules, with no members.
 */
package com.syveza.ajaxswing.support.validation;

public interface ValidatableString extends Validatable
{

}
