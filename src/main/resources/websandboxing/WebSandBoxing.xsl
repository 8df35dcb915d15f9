<?xml version="1.0" encoding="UTF-8"?>
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:output method="html" encoding="UTF-8" indent="yes"/>
  <xsl:template match="/WebSandBoxing">
    <html>
      <head><title>Web Sandboxing</title></head>
      <body>
        <h3>Sites opened in the sandbox</h3>
        <ul>
          <xsl:for-each select="Site"><li><xsl:value-of select="@url"/></li></xsl:for-each>
        </ul>
      </body>
    </html>
  </xsl:template>
</xsl:stylesheet>
