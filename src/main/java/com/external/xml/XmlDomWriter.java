/*
 * Parses an XML stream into a DOM once in the constructor and keeps only the root element, then
 * writes that tree back out on demand through an Android XmlSerializer. Serialization recurses
 * through elements, writing tags, attributes, trimmed text and CDATA, and drops other node kinds.
 * Optional indentation writes a newline plus repeated spaces before each start tag, and before the
 * end tag of any element that has child elements. External entity loading is switched off before
 * parsing.
 */
package com.external.xml;

import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.util.Arrays;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlSerializer;

public class XmlDomWriter
{
	/**
	 * Stays null if the parser cannot be configured; serialization then ends in the catch block
	 * and returns null.
	 */
	private Element root;
	/**
	 * @param is InputStream
	 * @throws SAXException
	 */
	public XmlDomWriter(InputStream is) throws SAXException
	{
		//创建一个解析xml的工厂对象  
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();  
		// If a parser rejects these features, the exception is ignored and parsing still goes
		// ahead.
		try
		{
			// Do not load external entities
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		}
		catch (ParserConfigurationException e)
		{
		}
	    // IOException is wrapped in SAXException so callers handle one checked type; parse errors
	    // already arrive as SAXException.
	    try  
	    {  
			//创建解析xml的对象  
			DocumentBuilder  builder = factory.newDocumentBuilder();  
			Document document = builder.parse(is);  
			//得到xml的根节点  
			root = document.getDocumentElement();  
	    }  
	    catch (ParserConfigurationException e)  
	    { 

	    }  
	    catch (IOException e)  
	    {  
	    	throw new SAXException(e);
	    }  
	}

	/**  
	 * 将根节点序列化成字串
	 * @param indent 每一层缩进的空格数，不大于0时不缩进
	 * @return 序列化失败时返回null
	 */	
	private String serializeDocument(Element root, int indent)
	{
		String output = null;
		try
		{
			XmlSerializer serializer = Xml.newSerializer();
			StringWriter writer = new StringWriter();
			serializer.setOutput(writer);
			serializer.startDocument("utf-8",null);// "UTF-8"
			String tabCharacters = null;
			// A non-positive indent leaves tabCharacters null, which makes writeIndent emit
			// nothing, so no line breaks or spaces are added.
			if(indent > 0)
			{
				char[] tabs = new char[indent];
				Arrays.fill(tabs, ' ');
				tabCharacters = new String(tabs);
			}
			writeElement(this.root, serializer, 0, tabCharacters);
			serializer.endDocument();
			output = writer.toString();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		return output;
	}
	
	/**
	 * Text nodes are trimmed, so whitespace-only runs between tags become empty strings. CDATA is
	 * kept verbatim, and any other node type or a null value yields an empty string.
	 */
	private String getNodeText(Node n)
	{
		String value = null;
			
		switch(n.getNodeType())
		{
			case Node.TEXT_NODE:
				value = n.getNodeValue();
				if(value != null)
				{
					value = value.trim();
				}
				break;
			case Node.CDATA_SECTION_NODE:
				value = n.getNodeValue();
				break;
			default:
				break;
		}
	
		if(value == null)
		{
			value = "";
		}
			
		return value;
	}
	
	private void writeElement(Element e, XmlSerializer serializer, int nestingLevel, String tabCharacter)
	throws IOException
	{
		String name  = e.getTagName();
		
		//Start Tag
		writeIndent(serializer, nestingLevel,  tabCharacter);
		serializer.startTag("", name);
		
		//attribute
		if(e.hasAttributes())
		{
			NamedNodeMap attrs = e.getAttributes();
			for(int i = 0; i < attrs.getLength(); i++)
			{
				Attr attr = (Attr)attrs.item(i);
				serializer.attribute("", attr.getName(), attr.getValue());
			}
		}
		
		//children node
		if(e.hasChildNodes())
		{
			// Counts element children only. An element whose children are only text gets no indent
			// before its end tag, so <a>x</a> stays on one line.
			int num_of_children = 0;
			NodeList children = e.getChildNodes();
			for(int i = 0; i < children.getLength(); i++)
			{
				Node n = (Node)children.item(i);
				
				//Depends on which type the Child is.
				String value = null;
				// Comments, processing instructions and other node kinds match no case and produce
				// no output.
				switch(n.getNodeType())
				{
					case Node.TEXT_NODE:						
						value = getNodeText(n);
						serializer.text(value);
						break;
					case Node.CDATA_SECTION_NODE:
						value = getNodeText(n);
						serializer.cdsect(value);
						break;						
					case Node.ELEMENT_NODE:
						//Recursive Write the child
						writeElement((Element)n, serializer, nestingLevel + 1, tabCharacter);
						num_of_children += 1;
						break;
				}
			}
		
			//have no child, Don't need indent
			if(num_of_children > 0)
			{							
				//Write the indent
				writeIndent(serializer, nestingLevel,  tabCharacter);
			}
		}
		
		//end Tag
		serializer.endTag("", name);
	}
	
	/**
	 * 自动生成Xml文档的时候，无法灵活地增加缩进，该方法，可以为xml文档最基本的缩进,format之后的xml文件，接近人为缩进
	 * @param nestingLevel 
	 * @param tabCharacter 指定缩进基准，如果传NULL，则用用户移除缩进，生成和XMLSerializer一样的XML文件
	 */
	private void writeIndent(XmlSerializer serializer, int nestingLevel, String tabCharacter)
	throws IOException
	{
		// Example: nestingLevel 2 with a four-space unit writes a newline and then eight spaces; a
		// null unit writes nothing.
		if(tabCharacter != null)
		{				
			//Write the indent
			serializer.text("\n");
			for(int j = 0; j < nestingLevel; j++)
			{
				serializer.text(tabCharacter);
			}							
		}
	}

	/**
	 * 将XML转化成字串
	 * @param indent 在XML文本中，每一节大括号前增加的空格数，
	 * 如:indent等于4，那么在XML中每一个大括号的前面都会有四个空格
	 * @return String
	 */
	public String toIndentedString(int indent)
	{
		return serializeDocument(this.root, indent);
	}

	/**
	 * 将XML转化成字串
	 * @return String
	 */
	@Override
	public String toString()
	{
		// Indent 0 means no line breaks or indentation are added.
		return toIndentedString(0);
	}
}
