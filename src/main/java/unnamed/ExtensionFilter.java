package unnamed;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Accepts the file names that end with one of the given extensions, such as ".gif".
 */
public final class ExtensionFilter implements FilenameFilter
{
    private final String[] extensions;

    public ExtensionFilter(String[] extensions)
    {
        this.extensions = extensions;
    }

    @Override
    public boolean accept(File dir, String name)
    {
        for (String extension : extensions)
        {
            if (name.toLowerCase().endsWith(extension))
            {
                return true;
            }
        }
        return false;
    }
}
