/*
 * Marks client validation specs as string rules, adding no members.
 */
package com.syveza.ajaxswing.support.validation;

public class StringSpecs extends ValidationSpecs implements ValidatableString
{

}
