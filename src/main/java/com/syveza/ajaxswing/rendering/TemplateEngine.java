/*
 * Builds one shared FreeMarker Configuration on the first getInstance call and loads templates
 * from the conf "templates" directory. It sets UTF-8 encoding for both input and output, and
 * template errors are thrown to the caller. Callers read templates through getConfiguration.
 */
package com.syveza.ajaxswing.rendering;

import com.syveza.core.TraceMgr;
import com.syveza.core.Utilities;

import freemarker.template.Configuration;
import freemarker.template.DefaultObjectWrapperBuilder;
import freemarker.template.TemplateExceptionHandler;

import java.io.File;

/**
 * Holds the FreeMarker configuration shared by the page and component templates. Template names
 * are relative to conf/templates, e.g. "default-page/page.html".
 */
public class TemplateEngine {

    protected static TemplateEngine instance;

    protected Configuration configuration;

    /**
     * Synchronized so that threads calling this at the same time for the first time build only one
     * engine.
     */
    public static synchronized TemplateEngine getInstance() {
        if (instance == null) {
            instance = new TemplateEngine();
        }
        return instance;
    }

    protected TemplateEngine() {
        String templatesDir = Utilities.getConfFullPath("templates");
        TraceMgr.trace(this, "Loading templates from " + templatesDir, 4);
        configuration = new Configuration(Configuration.VERSION_2_3_29);
        try {
            configuration.setDirectoryForTemplateLoading(new File(templatesDir));
        } catch (Exception x) {
            // If the directory cannot be used, the constructor throws, instance stays null, and
            // the next getInstance call tries again.
            throw new RuntimeException("Template directory " + templatesDir + " is not usable", x);
        }
        configuration.setObjectWrapper(new DefaultObjectWrapperBuilder(Configuration.VERSION_2_3_29).build());
        configuration.setDefaultEncoding("UTF-8");
        configuration.setOutputEncoding("UTF-8");
        // ids and sizes go into markup and scripts, where grouping separators would break them
        configuration.setNumberFormat("computer");
        // Template errors go to the caller as exceptions instead of being written into the
        // rendered output.
        configuration.setTemplateExceptionHandler(TemplateExceptionHandler.RETHROW_HANDLER);
        // The rethrown exception already carries the error, so FreeMarker does not log it as well.
        configuration.setLogTemplateExceptions(false);
    }

    public Configuration getConfiguration() {
        return configuration;
    }
}
