/*
 * Turns a comma-separated column list into (name, type) pairs by running it through the generated
 * DDL lexer and parser, then collecting each field with DDLVisitorImpl.
 */
package com.jallavik.dbaccess.parser;

import com.jallavik.dbaccess.util.Tuple2;

import java.util.List;

import org.antlr.v4.runtime.CharStream;
import org.antlr.v4.runtime.CharStreams;
import org.antlr.v4.runtime.CommonTokenStream;

public class DDLUtil {

    public static List<Tuple2<String,String>> parseFields(String ddl){
        CharStream charStream = CharStreams.fromString(ddl);
        DDLLexer lexer=new DDLLexer(charStream);
        CommonTokenStream tokens= new CommonTokenStream(lexer);
        DDLParser parser= new DDLParser(tokens);
        DDLVisitorImpl visitor=new DDLVisitorImpl();
        // Parsing starts at the top ddl rule, and a fresh visitor per call keeps fields from
        // earlier inputs out of the result.
        visitor.visit(parser.ddl());
        return visitor.getFields();
    }

    public static void main(String[] args) {
        parseFields("id_  varchar(10), name VARCHAR (20), age  INTEGER, valu_e     DOUBLE (30,1)     ")
                .forEach(System.out::println);
    }
}
