/*
 * Stand-in for the spell checker script that pages with the WYSIWYG editor load beside wyzz.js;
 * no page calls into it, so it defines nothing. The build copies it to web/WYSIWYG_Editor/scripts.
 */
