/*
 * Wraps a DOM document for small XML messages addressed by slash-separated paths whose first token
 * names the root element. parse() replaces the document. getText and getInt walk the path one
 * child element at a time, and setText and setInt create any missing elements along it. A new
 * instance starts with an empty document, which setText builds on when nothing has been parsed.
 */
package com.brisarix.v700;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.util.StringTokenizer;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

public class dxml
{
  DocumentBuilderFactory docFactory = null;
  DocumentBuilder docBuilder = null;
  Document doc = null;

  public dxml ()
  {
    this.docFactory = DocumentBuilderFactory.newInstance ();
    // refuse DOCTYPE declarations so that external entities are never resolved
    try
    {
      this.docFactory.setFeature ("http://apache.org/xml/features/disallow-doctype-decl", true);
    }
    catch (ParserConfigurationException e)
    {
      e.printStackTrace();
    }
    this.docFactory.setExpandEntityReferences (false);
    try
    {
		this.docBuilder = this.docFactory.newDocumentBuilder ();
	}
	catch (ParserConfigurationException e)
	{
		e.printStackTrace();
	}
    this.doc = this.docBuilder.newDocument ();
  }

  public boolean parse (String xml)
  {
    // Strings shorter than 16 characters are refused and leave the current document unchanged, as
    // does a failed parse.
    if ((xml != null) && (xml.length () >= 16))
    {
      InputStream stream = new ByteArrayInputStream (xml.getBytes ());
      return parse (stream);
    }
    return false;
  }

  public boolean parse (InputStream stream)
  {
    try
    {
      this.doc = this.docBuilder.parse (stream);
      return true;
    }
    catch (SAXException e)
    {
      e.printStackTrace ();
    }
    catch (IOException e)
    {
      e.printStackTrace ();
    }
    return false;
  }

  /**
   * Searches direct children only; the first whose node name equals tag is returned.
   */
  public Node findFirstElement (Node root, String tag)
  {
    Node child = null;

    if ((root != null) && (root.hasChildNodes ()))
    {
      child = root.getFirstChild ();
      while (child != null)
      {
        if (child.getNodeName ().equals (tag))
        {
          return child;
        }
        child = child.getNextSibling ();
      }
    }
    return null;
  }

  public int getInt (String path, int value)
  {
    String s = getText (path);
    int i = value;

    // Text of 11 or more characters is not parsed, and the default is returned. A missing element
    // also gives the default, so getInt("/params/mode", 0) is 0 when <mode> is absent.
    if ((s != null) && (s.length () < 11))
    {

      i = Integer.parseInt (s);
    }
    return i;
  }

  public String getText (String path, String value)
  {
    String s = getText (path);
    if (s == null) {
      return value;
    }
    return s;
  }

  public String getText (String path)
  {
    StringTokenizer st = null;
    Node child = this.doc.getFirstChild ();
    if (child == null)
      return null;
    st = new StringTokenizer (path, "/");
    // The first token must match the root element's name, so "/params/url" on a document rooted at
    // <params> walks to its <url> child; any other root gives null.
    if (!child.getNodeName ().equals (st.nextToken ()))
      return null;
    while ((child != null) && (st.hasMoreTokens ()))
    {
      child = findFirstElement (child, st.nextToken());
    }
    if ((child == null) || (!child.hasChildNodes ())) {
      return null;
    }
    // An element with no children gives null. Otherwise the result is the value of its first
    // child, which is the text when that child is a text node.
    return child.getFirstChild ().getNodeValue ();
  }

  public void setInt (String path, int value)
  {
    setText (path, String.valueOf(value));
  }

  public void setText (String path, String text)
  {
    StringTokenizer st = null;
    Node child = null;
    Node parent = null;
    String tok = null;

    child = this.doc.getFirstChild ();
    st = new StringTokenizer (path, "/");
    // The first token names the root only when the document is empty; an existing root is used
    // whatever its name.
    tok = st.nextToken ();
    if (child == null)
    {
      child = this.doc.createElement (tok);
      this.doc.appendChild (child);
    }
    parent = child;
    while (st.hasMoreTokens ())
    {
      tok = st.nextToken ();
      child = findFirstElement (parent, tok);
      if (child == null)
      {
        child = this.doc.createElement (tok);
        parent.appendChild (child);
      }
      parent = child;
    }
    if (text != null)
      parent.appendChild (this.doc.createTextNode (text));
  }

  @Override
  public String toString ()
  {
    // Uses a default identity transformer, so the whole document is written out as it stands.
    TransformerFactory tf = TransformerFactory.newInstance ();
    Transformer tr = null;
    try
    {
      tr = tf.newTransformer ();
  } catch (TransformerConfigurationException e) {
      e.printStackTrace();
  }
    StringWriter sw = new StringWriter ();

    StreamResult sr = new StreamResult (sw);
    DOMSource dom = new DOMSource (this.doc);
    try
    {
      tr.transform (dom, sr);
} catch (TransformerException e) {
      e.printStackTrace();
}

    return sw.toString ();
  }
}
