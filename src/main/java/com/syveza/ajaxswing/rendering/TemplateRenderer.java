package com.syveza.ajaxswing.rendering;

/**
 * template based component render allows templates to be resuloved at runtime
 */
public interface TemplateRenderer extends ComponentRenderer
{
    /** specify a template filename that will be used rather than the default for the curernt componet*/
    public void setTemplateName(String templateName) throws Exception;
}
