/*
 * Wraps one ad node and, on each call, looks up its Wrapper or InLine child or its sequence
 * attribute, handing back a reader for the child found.
 */
package san.parser;

import org.w3c.dom.Node;

import san.xml.ArgumentChecks;
import san.xml.XmlUtils;

/**
 * Reads the Wrapper, InLine and sequence parts of an ad node
 */
class AdNodeReader {

    private final Node node;


    AdNodeReader(Node node) {
        ArgumentChecks.checkNotNull(node);
        this.node = node;
    }

    /**
     * Gives null when findChild finds no Wrapper, so callers must null-check; getInLine works the
     * same way.
     */
    WrapperReader getWrapper() {
        Node wrapper = XmlUtils.findChild(node, "Wrapper");
        return wrapper != null ? new WrapperReader(wrapper) : null;
    }

    String getSequence() {
        return XmlUtils.getAttribute(node, "sequence");
    }

    InLineReader getInLine() {
        Node inLine = XmlUtils.findChild(node, "InLine");
        return inLine != null ? new InLineReader(inLine) : null;
    }

}
