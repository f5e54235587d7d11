/*
 * Reads a deployment descriptor XML file and, for each dependency it lists, asks a new
 * LocalRepository for the module zip named by that entry's org, name and rev attributes.
 */
package com.ralvalor.ant;

import com.ralvalor.appserver.utils.XmlHelper;
import com.ralvalor.repository.LocalRepository;

import java.io.File;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ModuleDownloader {
    public void loadApplicationModules(File deploymentDescriptor) throws Exception {
        LocalRepository app_repository = new LocalRepository();
        Document dd = XmlHelper.readXMLFromFile(deploymentDescriptor.getCanonicalPath());
        XPath xpath = XPathFactory.newInstance().newXPath();
        // Matches dependency elements under a dependencies element at any depth; if none match,
        // the loop simply does nothing.
        NodeList modules = (NodeList) xpath.evaluate("//dependencies/dependency", dd.getDocumentElement(), XPathConstants.NODESET);
        for (int i=0; i<modules.getLength(); i++) {
            Element ele = (Element) modules.item(i);
            // DOM getAttribute returns an empty string for a missing attribute, so absent values
            // are passed on as empty strings, not null.
            String org = ele.getAttribute("org");
            String name = ele.getAttribute("name");
            String rev = ele.getAttribute("rev");
            // Modules are requested one by one in document order, and the result of each call is
            // not kept.
            app_repository.getModuleZip(org, name, rev);
        }
    }
}
