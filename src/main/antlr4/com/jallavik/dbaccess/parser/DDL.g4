grammar DDL;

// a column list as in "id_ varchar(10), valu_e DOUBLE (30,1), age INTEGER"
ddl : field (',' field)* EOF ;

field : fieldName fieldType ;

fieldName : NAME ;

fieldType : type size? ;

size : '(' NUMBER ')'            # SINGLESIZE
     | '(' NUMBER ',' NUMBER ')' # TUPLESIZE
     ;

type : NAME ;

NAME : [a-zA-Z_] [a-zA-Z_0-9]* ;
NUMBER : [0-9]+ ;
WS : [ \t\r\n]+ -> skip ;
