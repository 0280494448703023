/* Stand-in for the unserved library MaterialStyledDialogs: the dialog's look. HEADER_WITH_TITLE
 * puts the title on a coloured header band. */
package com.github.javiersantos.materialstyleddialogs.enums;

public enum Style {
    HEADER_WITH_TITLE
}
